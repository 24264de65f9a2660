/*
 * Paged list of circles; each "lists" element goes straight to Circle.parseInfo, so it may use
 * either the flat or the nested circle shape.
 */
package oms.mmc.xiuxingzhe.bean;

import org.json.JSONObject;

public class CircleList extends BaseList<Circle> {

    private static final long serialVersionUID = 1881508916542795569L;

    @Override
    protected Circle parseEntity(JSONObject jsonObject) {
        Circle circle = new Circle();
        circle.parseInfo(jsonObject);
        return circle;
    }
}
