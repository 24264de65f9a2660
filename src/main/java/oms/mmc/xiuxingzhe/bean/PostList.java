/*
 * Builds a list of Post objects from server JSON. BaseList calls parseEntity() for each item, and
 * each item is parsed with Post's key mapping.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * Post列表实体类
 */
public class PostList extends BaseList<Post> {
    private static final long serialVersionUID = -9088370428031734294L;

    public final static String CATALOG_TYPE = "catalog_type";
    public final static String CATALOG_TITLE = "catalog_title";
    public final static String CATALOG_INFO = "catalog_info";

    @Override
    protected Post parseEntity(JSONObject entityObj) {
        Post post = new Post();
        post.parseInfo(entityObj);
        return post;
    }
}
