/*
 * Writes TempleData objects to ObjectBox in two collect calls that must run in order. The first
 * call carries four strings; the second carries the last two plus the entity id and returns the
 * row id. Property ids come from TempleData_, and the Factory creates one cursor per transaction.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.internal.CursorFactory;

public final class TempleDataCursor extends Cursor<TempleData> {


    static final class Factory implements CursorFactory<TempleData> {

        @Override
        public Cursor<TempleData> createCursor(io.objectbox.Transaction tx,
            long cursorHandle, BoxStore boxStoreForEntities) {
            return new TempleDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private final static TempleData_.TempleDataIdGetter ID_GETTER =
        TempleData_.__ID_GETTER;

    private final static int __ID_key = TempleData_.key.id;
    private final static int __ID_pic = TempleData_.pic.id;
    private final static int __ID_templeName = TempleData_.templeName.id;
    private final static int __ID_templeExplain = TempleData_.templeExplain.id;
    private final static int __ID_url = TempleData_.url.id;
    private final static int __ID_address = TempleData_.address.id;

    public TempleDataCursor(io.objectbox.Transaction tx, long cursor,
        BoxStore boxStore) {
        super(tx, cursor, TempleData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TempleData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(TempleData entity) {
        String key = entity.getKey();
        // Each null string gets id 0, so its slot is skipped.
        int __id1 = key != null ? __ID_key : 0;
        String pic = entity.getPic();
        int __id2 = pic != null ? __ID_pic : 0;
        String templeName = entity.getTempleName();
        int __id3 = templeName != null ? __ID_templeName : 0;
        String templeExplain = entity.getTempleExplain();
        int __id4 = templeExplain != null ? __ID_templeExplain : 0;

        // Flag 1 opens the put, and the id is passed as 0 here. Nothing this call returns is used,
        // and the closing call below must follow within the same put.
        collect400000(cursor, 0, 1,
                __id1, key,
                __id2, pic,
                __id3, templeName,
                __id4, templeExplain);

        String url = entity.getUrl();
        int __id6 = url != null ? __ID_url : 0;
        String address = entity.getAddress();
        int __id7 = address != null ? __ID_address : 0;

        // Flag 2 completes the put begun above. Here entity.id decides between update and insert,
        // and the return value is the row id.
        long __assignedId = collect313311(cursor, entity.id, 2,
                __id6, url,
                __id7, address,
                0, null, 0, null,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);

        // Stores that id on the object.
        entity.id = __assignedId;
        return __assignedId;
    }
}
