package com.milevia.tyt;

import com.milevia.tyt.utils.OkhttpUtil;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OkhttpUtilTest extends AppTestBase {

    @Test
    public void getAnswersTheBody() {
        String[] result = OkhttpUtil.getResult("{\"params\":{\"type\":\"GET\",\"url\":\"" + backend.baseUrl()
                + "user/info.do?uid=u1001\",\"event\":\"info\",\"param\":{}}}");
        assertEquals("true", result[1]);
        assertTrue(result[0], result[0].contains("\"uid\":\"u1001\""));
    }

    @Test
    public void postSendsParamAsBody() {
        String[] result = OkhttpUtil.getResult("{\"params\":{\"type\":\"POST\",\"url\":\"" + backend.baseUrl()
                + "user/login.do\",\"event\":\"login\",\"param\":{\"phone\":\"13800000000\",\"password\":\"123456\"}}}");
        assertEquals("true", result[1]);
        assertTrue(result[0].contains("\"user_uid\":\"u1001\""));
        assertEquals("POST /user/login.do {\"phone\":\"13800000000\",\"password\":\"123456\"}", backend.lastRequest());
    }

    @Test
    public void failedCallOrRequestWithoutEventAnswersFalse() {
        assertArrayEquals(new String[]{"", "false"}, OkhttpUtil.getResult("{\"params\":{\"type\":\"POST\",\"url\":\""
                + backend.baseUrl() + "user/login.do\",\"param\":{}}}"));
        assertTrue(backend.requests().isEmpty());
        int port = backend.getPort();
        backend.stop();
        String[] result = OkhttpUtil.getResult("{\"params\":{\"type\":\"GET\",\"url\":\"http://127.0.0.1:" + port
                + "/user/info.do\",\"event\":\"info\",\"param\":{}}}");
        assertArrayEquals(new String[]{"", "false"}, result);
    }
}
