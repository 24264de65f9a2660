/*
 * Holds the ObjectBox metadata for the OrderInfo entity: its name, its model id, each Property,
 * and the helpers that read ids and create cursors. OrderInfoCursor reads the property ids from
 * here when it loads, and queries can use the public Property fields to name columns. The single
 * __INSTANCE is the owner of every Property, so the fields keep their declaration order:
 * __INSTANCE first, then the properties that refer to it.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated properties info holder for the entity class "OrderInfo".
 */
public final class OrderInfo_ implements EntityInfo<OrderInfo> {
    public static final String __ENTITY_NAME = "OrderInfo";

    public static final String __DB_NAME = "OrderInfo";

    /**
     * Model entity id. It must match the stored model, or the store cannot map this class onto
     * existing data.
     */
    public static final int __ENTITY_ID = 1;

    public static final Class<OrderInfo> __ENTITY_CLASS = OrderInfo.class;

    /**
     * The store calls this factory to get an OrderInfoCursor for each transaction.
     */
    public static final CursorFactory<OrderInfo> __CURSOR_FACTORY = new OrderInfoCursor.Factory();

    static final OrderInfoIdGetter __ID_GETTER = new OrderInfoIdGetter();

    /**
     * Declared before the Property fields because each Property takes it as owner. If it came
     * later, the properties would be built with a null owner.
     */
    public final static OrderInfo_ __INSTANCE = new OrderInfo_();

    /**
     * The arguments are owner, ordinal (position in __ALL_PROPERTIES), model property id, Java
     * type, name, an is-id flag, and the database name. Only id sets the is-id flag to true.
     */
    public final static Property id = new Property(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property orderId = new Property(__INSTANCE, 1, 2, String.class, "orderId");
    public final static Property serverId = new Property(__INSTANCE, 2, 3, String.class, "serverId");
    public final static Property price = new Property(__INSTANCE, 3, 4, String.class, "price");
    public final static Property name = new Property(__INSTANCE, 4, 5, String.class, "name");
    /**
     * Ordinals run from 0 to 12, but model ids do not: imgUrl is 10, payWay is 12 and temple is
     * 15. Model ids belong to the stored model, so renumbering them would break the mapping to
     * existing data.
     */
    public final static Property imgUrl = new Property(__INSTANCE, 5, 10, String.class, "imgUrl");
    public final static Property timestamp = new Property(__INSTANCE, 6, 11, long.class, "timestamp");
    public final static Property temple = new Property(__INSTANCE, 7, 15, String.class, "temple");
    public final static Property originalData = new Property(__INSTANCE, 8, 16, String.class, "originalData");
    public final static Property userId = new Property(__INSTANCE, 9, 17, String.class, "userId");
    public final static Property payWay = new Property(__INSTANCE, 10, 12, String.class, "payWay");
    public final static Property displayTimes = new Property(__INSTANCE, 11, 13, int.class, "displayTimes");
    public final static Property identification = new Property(__INSTANCE, 12, 14, long.class, "identification");

    /**
     * Kept in ordinal order, so the index in this array equals each Property's ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            id,
            orderId,
            serverId,
            price,
            name,
            imgUrl,
            timestamp,
            temple,
            originalData,
            userId,
            payWay,
            displayTimes,
            identification
    };

    /**
     * The same object as id. getIdProperty() returns it.
     */
    public final static Property __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<OrderInfo> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<OrderInfo> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<OrderInfo> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Reads the public id field directly. OrderInfoCursor.put() relies on it to pass the current
     * id as the put key.
     */
    static final class OrderInfoIdGetter implements IdGetter<OrderInfo> {
        @Override
        public long getId(OrderInfo object) {
            return object.id;
        }
    }

}
