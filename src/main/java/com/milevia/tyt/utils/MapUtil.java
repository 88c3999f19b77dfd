/*
 * Helpers for files and WeChat Pay. deleteDirFile removes a tree depth-first. formatParameters and
 * md5 build the sorted parameter string and its lowercase digest for a signature. pull2xml pulls
 * the four fields the app uses out of the XML reply to an order request.
 */
package com.milevia.tyt.utils;

import android.util.Xml;

import com.milevia.tyt.bean.PayXmlBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 功能:文件删除、微信支付签名与统一下单结果解析
 */
public class MapUtil {

    /**
     * 删除文件或整个目录（先删子文件再删目录）
     */
    public static void deleteDirFile(File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory; the
        // results are ignored, so any failed entry is simply left behind.
        if (dir.isDirectory()) {
            String[] childrenFiles = dir.list();
            for (String childFile : childrenFiles) {
                deleteDirFile(new File(dir, childFile));
            }
        }
        dir.delete();
    }

    /**
     * 微信签名串：参数名升序，"k=v"以"&"连接，空值不参与
     */
    public static String formatParameters(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order, so uppercase names sort before lowercase ones;
        // {"b":"2","a":"1","c":""} becomes "a=1&b=2", and c is dropped for its empty value.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                continue;
            }
            // The separator goes before every kept pair but the first, so skipped values leave
            // neither "&&" nor a trailing "&".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * MD5（UTF-8），小写十六进制
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff stops negative bytes from sign-extending, and %02x pads, so byte 0x0a
                // becomes "0a" and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析微信统一下单返回的xml
     */
    public static PayXmlBean pull2xml(InputStream is) throws Exception {
        PayXmlBean bean = new PayXmlBean();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("sub_appid".equals(name)) {
                    // nextText reads the element's text and leaves the parser on its end tag, and
                    // next() then moves on. Unlisted tags are skipped, a repeated tag keeps its
                    // last value, and a missing tag leaves its field unset.
                    bean.setSub_appid(parser.nextText());
                } else if ("sub_mch_id".equals(name)) {
                    bean.setSub_mch_id(parser.nextText());
                } else if ("nonce_str".equals(name)) {
                    bean.setNonce_str(parser.nextText());
                } else if ("prepay_id".equals(name)) {
                    bean.setPrepay_id(parser.nextText());
                }
            }
            type = parser.next();
        }
        return bean;
    }
}
