/*
 * Turns each JSON object passed to parseEntity into a Comment by running that Comment's own
 * parseInfo on it, making this the list type for comments.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class CommentList extends BaseList<Comment>
{
    public final static int CATALOG_POST = 1;
    public final static int CATALOG_ACTIVITY = 2;
    
    private static final long serialVersionUID = 2187261252087510459L;

    @Override
    protected Comment parseEntity(JSONObject jsonObj)
    {
        Comment comment = new Comment();
        comment.parseInfo(jsonObj);
        return comment;
    }

}
