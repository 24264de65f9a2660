/*
 * Writes SearchDisplayItem objects to ObjectBox in a single collect call. The title goes in as a
 * string, the nested config as a converted JSON string, and operation as an int. The Factory makes
 * one cursor per transaction, and the property ids and id getter come from SearchDisplayItem_.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.internal.CursorFactory;

public final class SearchDisplayItemCursor extends Cursor<SearchDisplayItem> {


    static final class Factory implements CursorFactory<SearchDisplayItem> {

        @Override
        public Cursor<SearchDisplayItem> createCursor(io.objectbox.Transaction tx,
            long cursorHandle, BoxStore boxStoreForEntities) {
            return new SearchDisplayItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private final static SearchDisplayItem_.SearchDisplayItemIdGetter ID_GETTER =
        SearchDisplayItem_.__ID_GETTER;

    private final static int __ID_title = SearchDisplayItem_.title.id;
    private final static int __ID_operation = SearchDisplayItem_.operation.id;
    private final static int __ID_searchDisplayConfig = SearchDisplayItem_.searchDisplayConfig.id;


	/**
	 * Each cursor keeps its own converter instance for use in put.
	 */
	private final SearchDisplayItem.SearchDisplayConfigConverter searchDisplayConfigConverter = new SearchDisplayItem.SearchDisplayConfigConverter();

	public SearchDisplayItemCursor(io.objectbox.Transaction tx, long cursor,
        BoxStore boxStore) {
        super(tx, cursor, SearchDisplayItem_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchDisplayItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SearchDisplayItem entity) {
        String title = entity.getTitle();
        int __id1 = title != null ? __ID_title : 0;

        SearchDisplayConfig searchDisplayConfig = entity.getSearchDisplayConfig();
        // A null config gets id 0, so its slot is skipped rather than storing the "" the converter
        // would return for null.
        int __id11 = searchDisplayConfig != null ? __ID_searchDisplayConfig : 0;
        String __converted11;
        if (__id11 != 0){
            __converted11 = searchDisplayConfigConverter.convertToDatabaseValue(searchDisplayConfig);
        }else {
            __converted11=null;
        }

        // Operation's id is passed every time because an int cannot be null. Flag 3 marks one call
        // that both opens and completes the put, and entity.id decides between update and insert.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id1, title,
                __id11, __converted11,
                0, null, 0, null,
                __ID_operation, entity.getOperation(),
                0,
                0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        // New objects leave with their assigned row id.
        entity.id = __assignedId;
        return __assignedId;
    }
}
