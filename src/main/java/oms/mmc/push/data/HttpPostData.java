package oms.mmc.push.data;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;

/**
 * Posts a form to the push server ("push" under RequestManager.baseUrl) and gives back its
 * answer; runs on the calling thread.
 */
public class HttpPostData {

    public String getData(NameValuePair... pairs) throws IOException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (NameValuePair pair : pairs) {
            params.put(pair.getName(), pair.getValue());
        }
        return HttpHelper.post(RequestManager.baseUrl + "push", params);
    }
}
