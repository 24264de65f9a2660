/*
 * Reads the body of a URL as trimmed UTF-8 text, or returns null on any failure. resolve uses it
 * for package URLs whose body is the real APK address, and BaokuInfoLoader uses it for list pages.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取得安装包的真实地址：应用的下载地址返回的文本即是 APK 地址
 */
public class UrlResolver {
    /**
     * 在工作线程调用；失败时返回 null
     */
    public static String resolve(String url) {
        return fetch(url);
    }

    /** GET 一个地址的文本内容，失败时返回 null */
    static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read limits keep a worker thread from waiting indefinitely on
            // a silent server.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // trim removes surrounding whitespace such as a trailing newline, which would
            // otherwise stay in the returned address.
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
