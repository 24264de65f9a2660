/*
 * Writes OrderInfo entities into an ObjectBox store through a native cursor. put() reads each
 * property from the entity and sends the values to the native layer in three collect calls. The
 * first call opens the put and the last call closes it and returns the stored id. The property ids
 * come from OrderInfo_, and Factory lets the store create one cursor per transaction.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox generated Cursor implementation for "OrderInfo".
 * Note that this is a low-level class: usually you should stick to the Box class.
 */
public final class OrderInfoCursor extends Cursor<OrderInfo> {
    public OrderInfoCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OrderInfo_.__INSTANCE, boxStore);
    }

    /**
     * Shared id reader from OrderInfo_, which returns the entity's public id field.
     */
    private static final OrderInfo_.OrderInfoIdGetter ID_GETTER = OrderInfo_.__ID_GETTER;

    /**
     * Model property ids are cached once at class load, so OrderInfo_'s static Property fields
     * must already be set up when this class initializes.
     */
    private final static int __ID_orderId = OrderInfo_.orderId.id;
    private final static int __ID_serverId = OrderInfo_.serverId.id;
    private final static int __ID_price = OrderInfo_.price.id;
    private final static int __ID_name = OrderInfo_.name.id;
    private final static int __ID_imgUrl = OrderInfo_.imgUrl.id;
    private final static int __ID_timestamp = OrderInfo_.timestamp.id;
    private final static int __ID_temple = OrderInfo_.temple.id;
    private final static int __ID_originalData = OrderInfo_.originalData.id;
    private final static int __ID_userId = OrderInfo_.userId.id;
    private final static int __ID_payWay = OrderInfo_.payWay.id;
    private final static int __ID_displayTimes = OrderInfo_.displayTimes.id;
    private final static int __ID_identification = OrderInfo_.identification.id;

    @Override
    public final long getId(OrderInfo entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Note: this method may change the entity's ID to the newly assigned ID if the entity has been inserted.
     */
    @Override
    public final long put(OrderInfo entity) {
        String orderId = entity.getOrderId();
        // A property id of 0 makes the native collect skip that slot, so a null string is simply
        // not written.
        int __id1 = orderId != null ? __ID_orderId : 0;
        String serverId = entity.getServerId();
        int __id2 = serverId != null ? __ID_serverId : 0;
        String price = entity.getPrice();
        int __id3 = price != null ? __ID_price : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;
        String imgUrl = entity.getImgUrl();
        int __id5 = imgUrl != null ? __ID_imgUrl : 0;
        String temple = entity.getTemple();
        int __id7 = temple != null ? __ID_temple : 0;
        String originalData = entity.getOriginalData();
        int __id8 = originalData != null ? __ID_originalData : 0;
        String userId = entity.getUserId();
        int __id9 = userId != null ? __ID_userId : 0;
        String payWay = entity.getPayWay();
        int __id10 = payWay != null ? __ID_payWay : 0;

        // The flag value 1 marks the first call of a multi-call put. The key of 0 is ignored until
        // the final call.
        collect400000(cursor, 0, 1, __id1, orderId, __id2, serverId, __id3, price, __id4, name);
        // This is a middle call (flag 0). It carries four more string properties, and nothing is
        // committed yet.
        collect400000(cursor, 0, 0, __id5, imgUrl, __id7, temple, __id8, originalData, __id9, userId);
        // This is the final call (flag 2). It passes entity.id as the key, and ObjectBox treats an
        // id of 0 as a new object and assigns a fresh id. timestamp, identification and
        // displayTimes are primitives, so they always go in with their real property ids. The
        // unused slots are padded with 0 or null.
        long __assignedId = collect313311(cursor, entity.id, 2, __id10, payWay, 0, null, 0, null, 0, null,
                __ID_timestamp, entity.getTimestamp(), __ID_identification, entity.getIdentification(), __ID_displayTimes, entity.getDisplayTimes(), 0, 0, 0, 0, 0, 0, 0, 0, 0,0);
        // The assigned id is written back, so a second put of the same object updates the same
        // record instead of inserting a duplicate.
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Registered through OrderInfo_.__CURSOR_FACTORY. It binds each new native cursor handle to a
     * transaction.
     */
    static final class Factory implements CursorFactory<OrderInfo> {
        @Override
        public Cursor<OrderInfo> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new OrderInfoCursor(tx, cursor, boxStore);
        }
    }
}
