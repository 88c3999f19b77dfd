package androidx.databinding;

// 编译期生成的组件接口：应用没有自定义的 BindingAdapter，所以是空的
public interface DataBindingComponent {
}
