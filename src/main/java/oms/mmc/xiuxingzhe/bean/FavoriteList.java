/*
 * Builds each list element by parsing one JSON object into a new Favorite.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

/**
 * 收藏列表
 */
public class FavoriteList extends BaseList<Favorite> {

	/**
	 * parseEntity does not consult these codes; they are public for callers.
	 */
	public final static int TYPE_ALL = 0;
	public final static int TYPE_RUMENT = 1;// 入门
	public final static int TYPE_SUSHI = 2;// 课程
	public final static int TYPE_BAIKE = 3;// 百科
	public final static int TYPE_YISHAN = 4;// 文章

    private static final long serialVersionUID = 7144888691152158533L;

    @Override
	protected Favorite parseEntity(JSONObject jsonObj) {
    	Favorite mFavorite = new Favorite();
    	mFavorite.parseInfo(jsonObj);
		return mFavorite;
	}
    
    
}
