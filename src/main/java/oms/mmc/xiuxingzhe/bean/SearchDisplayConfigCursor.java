/*
 * Writes SearchDisplayConfig objects to ObjectBox. The Factory builds one cursor per transaction,
 * and getId reads the id through the shared getter in SearchDisplayConfig_. put sends the jump URL
 * in a single collect call and stores the returned id back on the object.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.internal.CursorFactory;

public final class SearchDisplayConfigCursor extends Cursor<SearchDisplayConfig> {

    static final class Factory implements CursorFactory<SearchDisplayConfig> {

        @Override
        public Cursor<SearchDisplayConfig> createCursor(io.objectbox.Transaction tx,
            long cursorHandle, BoxStore boxStoreForEntities) {
            return new SearchDisplayConfigCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private final static SearchDisplayConfig_.SearchDisplayConfigIdGetter ID_GETTER =
        SearchDisplayConfig_.__ID_GETTER;

    /**
     * Property id 2 from SearchDisplayConfig_, read once when the class loads.
     */
    private final static int __ID_jump_url = SearchDisplayConfig_.jump_url.id;


	public SearchDisplayConfigCursor(io.objectbox.Transaction tx, long cursor,
        BoxStore boxStore) {
        super(tx, cursor, SearchDisplayConfig_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchDisplayConfig entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SearchDisplayConfig entity) {
        String jump_url = entity.getJump_url();
        // An id of 0 makes the collect call skip this slot, so a null URL writes no value.
        int __id1 = jump_url != null ? __ID_jump_url : 0;

        // Flag 3 marks this call as both the first and the last batch of the put; TempleDataCursor
        // uses 1 and 2 on its two separate calls. Passing entity.id lets an existing row be
        // replaced.
        long __assignedId = collect313311(cursor, entity.id, 3,
                __id1, jump_url,
                0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0,
                0, 0, 0);

        // Writes back the assigned id, so a new object that had id 0 now carries its row id.
        entity.id = __assignedId;
        return __assignedId;
    }
}
