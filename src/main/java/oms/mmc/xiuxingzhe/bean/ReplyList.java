/*
 * Builds a list of Reply objects from server JSON, with each item passed to Reply.parseInfo()
 * through parseEntity().
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class ReplyList extends BaseList<Reply> {
    private static final long serialVersionUID = 2610468661657109446L;

    @Override
    protected Reply parseEntity(JSONObject entityObj) {
        Reply reply = new Reply();
        reply.parseInfo(entityObj);
        return reply;
    }
}
