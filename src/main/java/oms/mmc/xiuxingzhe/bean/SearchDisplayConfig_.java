/*
 * Describes the SearchDisplayConfig entity to ObjectBox. It keeps the names, the entity id, two
 * properties, the id getter and the cursor factory in static fields, and each matching EntityInfo
 * method returns one of them. Queries use the Property fields, and SearchDisplayConfigCursor reads
 * the property ids and the id getter from here.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SearchDisplayConfig". Can be used for QueryBuilder and for referencing DB names.
 */
public final class SearchDisplayConfig_ implements EntityInfo<SearchDisplayConfig> {

    public static final String __DB_NAME = "SearchDisplayConfig";

    /**
     * Entity id within the store's model. The other entities here use 3 and 2.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "SearchDisplayConfig";

    public static final Class<SearchDisplayConfig> __ENTITY_CLASS = SearchDisplayConfig.class;

    public static final CursorFactory<SearchDisplayConfig> __CURSOR_FACTORY = new SearchDisplayConfigCursor.Factory();
    static final SearchDisplayConfigIdGetter __ID_GETTER = new SearchDisplayConfigIdGetter();

    /**
     * Declared before the Property fields because each Property constructor receives it. If it
     * were moved below them, static initialization would pass null.
     */
    public final static SearchDisplayConfig_ __INSTANCE = new SearchDisplayConfig_();

    /**
     * The arguments are the entity, ordinal 0, property id 1, the type, the name, the id flag and
     * the db name. The cursor writes by the property id.
     */
    public final static Property id = new Property(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property jump_url =
        new Property(__INSTANCE, 1, 2, String.class, "jump_url");

    /**
     * Listed in ordinal order, 0 then 1.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        jump_url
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
    public IdGetter<SearchDisplayConfig> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SearchDisplayConfig> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<SearchDisplayConfig> getEntityClass() {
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

    static final class SearchDisplayConfigIdGetter implements IdGetter<SearchDisplayConfig> {
        @Override
        public long getId(SearchDisplayConfig object) {
            return object.id;
        }
    }

}
