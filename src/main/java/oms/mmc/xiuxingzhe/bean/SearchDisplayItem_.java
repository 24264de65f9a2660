/*
 * Registers the SearchDisplayItem entity with ObjectBox. It holds static names, entity id 3, four
 * properties, an id getter and a cursor factory, each returned by its EntityInfo method.
 * SearchDisplayItemCursor reads the property ids from here, and queries build on the Property
 * fields.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SearchDisplayItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SearchDisplayItem_ implements EntityInfo<SearchDisplayItem> {

    public static final String __DB_NAME = "SearchDisplayItem";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "SearchDisplayItem";

    public static final Class<SearchDisplayItem> __ENTITY_CLASS = SearchDisplayItem.class;

    public static final CursorFactory<SearchDisplayItem> __CURSOR_FACTORY = new SearchDisplayItemCursor.Factory();
    static final SearchDisplayItemIdGetter __ID_GETTER = new SearchDisplayItemIdGetter();

    /**
     * Must be created before the Property fields, which take it as their first argument. Otherwise
     * they would receive null during static initialization.
     */
    public final static SearchDisplayItem_ __INSTANCE = new SearchDisplayItem_();

    public final static Property id = new Property(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Ordinals run 1 to 3 while property ids are 4, 5 and 7. The two numberings are separate, and
     * the cursor writes by id.
     */
    public final static Property title =
        new Property(__INSTANCE, 1, 4, String.class, "title");

    public final static Property operation =
        new Property(__INSTANCE, 2, 5, int.class, "operation");

    /**
     * Stored as a String column. The last two arguments name the converter class and the Java type
     * it turns that string into.
     */
    public final static Property searchDisplayConfig =
        new Property(__INSTANCE, 3, 7, String.class, "searchDisplayConfig", false, "searchDisplayConfig",
                SearchDisplayItem.SearchDisplayConfigConverter.class, SearchDisplayConfig.class);

    /**
     * Listed in ordinal order, 0 to 3.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        title,
        operation,
        searchDisplayConfig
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
    public IdGetter<SearchDisplayItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SearchDisplayItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SearchDisplayItem> getEntityClass() {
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
     * Reads the public id field directly. An object not yet stored has 0.
     */
    static final class SearchDisplayItemIdGetter implements IdGetter<SearchDisplayItem> {
        @Override
        public long getId(SearchDisplayItem object) {
            return object.id;
        }
    }

}
