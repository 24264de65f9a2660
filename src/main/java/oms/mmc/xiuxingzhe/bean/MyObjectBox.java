/*
 * Describes the on-disk schema of four ObjectBox entities (OrderInfo, SearchDisplayConfig,
 * SearchDisplayItem and TempleData) and hands it to a BoxStoreBuilder. builder() serializes the
 * model from getModel() and then registers each entity's __INSTANCE, so both steps must name the
 * same set of entities. Each entity and property carries a pair: a small id and a long uid.
 * ObjectBox matches stored data by these pairs, so they must not change once a store exists.
 */
package oms.mmc.xiuxingzhe.bean;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * 此类自动生成，不要修改！！！
 */
public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        // Returns the builder unbuilt, so the caller can add store options before building the
        // store.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(OrderInfo_.__INSTANCE);
        builder.entity(SearchDisplayConfig_.__INSTANCE);
        builder.entity(SearchDisplayItem_.__INSTANCE);
        builder.entity(TempleData_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Matches the highest entity id declared below, 4 for SearchDisplayConfig, including its
        // uid.
        modelBuilder.lastEntityId(4, 6593943389451416391L);
        // Both are 0 because no entity declares an index or a relation. SearchDisplayItem's
        // searchDisplayConfig is kept as a plain String property, not a relation.
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(0, 0);

        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OrderInfo");
            // lastPropertyId is 17 with the uid of userId, the highest property id. Ids 6 to 9
            // belong to no property here, so the ids are not contiguous and the declaration order
            // does not follow them.
            entityBuilder.id(1, 8075765546834924716L).lastPropertyId(17, 7811045593368994850L);
            entityBuilder.flags(1);
            {
                // Type codes used here: 5 is int, 6 is long and 9 is String. Property flag 1 marks
                // the id (the served library refuses the not-null flag 4 on it) and 4 marks a
                // not-null primitive.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                // Every entity's id property is a long declared first with id 1.
                propertyBuilder.id(1, 8959796686233235829L).flags(1);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("orderId", 9);
                propertyBuilder.id(2, 3268222196880763255L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("serverId", 9);
                propertyBuilder.id(3, 4991581631937678015L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("price", 9);
                propertyBuilder.id(4, 676031061310465688L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("name", 9);
                propertyBuilder.id(5, 7099559208766854568L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("imgUrl", 9);
                propertyBuilder.id(10, 1865375640514617193L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("timestamp", 6);
                // timestamp, displayTimes and identification carry flag 4, matching the primitive
                // long and int fields of OrderInfo; the String properties carry no flags.
                propertyBuilder.id(11, 8706893239930070328L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("temple", 9);
                propertyBuilder.id(15, 8533628581792160609L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("originalData", 9);
                propertyBuilder.id(16, 226033918788119409L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("userId", 9);
                propertyBuilder.id(17, 7811045593368994850L);
            }
            {
                // payWay has id 12 even though it is declared after userId with id 17. Each
                // property is identified by its id and uid, not by its position in this list.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("payWay", 9);
                propertyBuilder.id(12, 4279114436280100681L);
            }
            {
                // displayTimes is type 5 with flag 4, matching the int counter that
                // OrderInfo.addDisplayTimes increments.
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("displayTimes", 5);
                propertyBuilder.id(13, 830869532157336437L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("identification", 6);
                propertyBuilder.id(14, 7200329513137585359L).flags(4);
            }
            entityBuilder.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SearchDisplayConfig");
            // Its id is 4 although it is declared second; the entity ids declared here run from 1
            // to 4 without gaps.
            entityBuilder.id(4, 6593943389451416391L).lastPropertyId(2, 5826587452837637855L);
            entityBuilder.flags(1);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 4164745145193073705L).flags(1);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("jump_url", 9);
                propertyBuilder.id(2, 5826587452837637855L);
            }
            entityBuilder.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SearchDisplayItem");
            // lastPropertyId 7 equals the id of searchDisplayConfig; ids 2, 3 and 6 are not used
            // by any property.
            entityBuilder.id(3, 944450261297761813L).lastPropertyId(7, 8155638791946019789L);
            entityBuilder.flags(1);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 9009616149167666197L).flags(1);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("title", 9);
                propertyBuilder.id(4, 5832401530801216984L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("operation", 5);
                propertyBuilder.id(5, 4182026498754953788L).flags(4);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("searchDisplayConfig", 9);
                propertyBuilder.id(7, 8155638791946019789L);
            }
            entityBuilder.entityDone();
        }
        {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TempleData");
            // TempleData's property ids run from 1 to 7 without gaps, so lastPropertyId is 7, the
            // id of address.
            entityBuilder.id(2, 1398105974985998964L).lastPropertyId(7, 1078637682612580378L);
            entityBuilder.flags(1);
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("id", 6);
                propertyBuilder.id(1, 1586614826277978181L).flags(1);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("key", 9);
                propertyBuilder.id(2, 1429522963313679226L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("pic", 9);
                propertyBuilder.id(3, 487665901449701872L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("templeName", 9);
                propertyBuilder.id(4, 6021511953764866663L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("templeExplain", 9);
                propertyBuilder.id(5, 848934890516388782L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("url", 9);
                propertyBuilder.id(6, 5565285755577782289L);
            }
            {
                ModelBuilder.PropertyBuilder propertyBuilder = entityBuilder.property("address", 9);
                propertyBuilder.id(7, 1078637682612580378L);
            }
            entityBuilder.entityDone();
        }
        // build() turns the collected definitions into the byte array that builder() passes to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }
}
