/*
 * Server reply for saying calls that also turns the content's "lists" array into ChanyuVo items,
 * each with an id and content.
 */
package oms.mmc.xiuxing.api;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.bean.ChanyuVo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of a Zen-saying call; content {"lists":[{"id","content"}…]} for a list.
 */
public class ChanyuResponse extends ResponseData {

    private final List<ChanyuVo> list = new ArrayList<ChanyuVo>();

    public ChanyuResponse(int status, String content) {
        super(status, content);
        // A parse failure, such as content that is not JSON, is swallowed. Status and content are
        // still kept, and any items read before the failure stay in the list.
        try {
            JSONArray lists = new JSONObject(content).optJSONArray("lists");
            // When "lists" is absent, lists is null and the loop does not run, leaving the list
            // empty.
            for (int i = 0; lists != null && i < lists.length(); i++) {
                JSONObject item = lists.getJSONObject(i);
                ChanyuVo vo = new ChanyuVo();
                vo.setId(item.optString("id"));
                vo.setContent(item.optString("content"));
                list.add(vo);
            }
        } catch (Exception e) {
            // no list in this answer
        }
    }

    /**
     * Returns the internal list itself, which is never null.
     */
    public List<ChanyuVo> getList() {
        return list;
    }
}
