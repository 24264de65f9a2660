/*
 * Registers the TempleData entity with ObjectBox. It holds names, entity id 2, seven properties,
 * an id getter and a cursor factory in static fields, each returned by its EntityInfo method.
 * TempleDataCursor reads the property ids and the id getter from here, and the Property fields can
 * be used in queries.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "TempleData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TempleData_ implements EntityInfo<TempleData> {

    public static final String __DB_NAME = "TempleData";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "TempleData";

    public static final Class<TempleData> __ENTITY_CLASS = TempleData.class;

    public static final CursorFactory<TempleData> __CURSOR_FACTORY = new TempleDataCursor.Factory();
    static final TempleDataIdGetter __ID_GETTER = new TempleDataIdGetter();

    /**
     * Has to be initialized before the Property fields below, which all pass it to their
     * constructors. If it were placed after them, they would get null.
     */
    public final static TempleData_ __INSTANCE = new TempleData_();

    public final static Property id = new Property(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinals 1 to 6 pair with property ids 2 to 7. For example, key is ordinal 1 with id 2, and
     * address is ordinal 6 with id 7.
     */
    public final static Property key =
        new Property(__INSTANCE, 1, 2, String.class, "key");

    public final static Property pic =
        new Property(__INSTANCE, 2, 3, String.class, "pic");

    public final static Property templeName =
        new Property(__INSTANCE, 3, 4, String.class, "templeName");

    public final static Property templeExplain =
        new Property(__INSTANCE, 4, 5, String.class, "templeExplain");

    public final static Property url =
        new Property(__INSTANCE, 5, 6, String.class, "url");

    public final static Property address =
        new Property(__INSTANCE, 6, 7, String.class, "address");

    /**
     * Order matches the ordinals 0 to 6.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        key,
        pic,
        templeName,
        templeExplain,
        url,
        address
    };

    public final static Property __ID_PROPERTY = id;

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TempleData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TempleData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TempleData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Returns the public id field, which is 0 for an object never put.
     */
    static final class TempleDataIdGetter implements IdGetter<TempleData> {
        @Override
        public long getId(TempleData object) {
            return object.id;
        }
    }

}
