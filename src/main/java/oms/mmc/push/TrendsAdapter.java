/*
 * Base for units of work hosted by a Context component such as SystemUpdateService; subclasses
 * override the empty lifecycle hooks and exchange values through the data map, which the host
 * fills before onStart.
 */
package oms.mmc.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class TrendsAdapter<T extends Context> {

    /**
     * Process-wide counter that each setPostIntent increments before use, so the first tag is
     * "trends_1".
     */
    private static int trendsId = 0;

    private HashMap<String, Object> dataMap = new HashMap<String, Object>();
    private T trendsComponent;

    /**
     * Points the intent at SystemUpdateService; without a "class_name" extra the service loads
     * nothing and finishes at once.
     */
    public static void setPostIntent(Context context, Intent it) {
        it.putExtra("TrendsAdapter", "trends_" + (++trendsId));
        it.setClass(context, SystemUpdateService.class);
    }
    
    public void onCreate(Bundle savedInstanceState) {
		
	}

    public void onStart() {

    }
    
    public void onStop(){
    	
    }

    public void onDestroy() {

    }

    /**
     * Empty here; it is the hosting component's finish that lets SystemUpdateService stop.
     */
    public void finish() {
    }

    @SuppressWarnings("unchecked")
    public <V> V getData(String key) {
        return (V) dataMap.get(key);
    }

    public void putData(String key, Object data) {
        dataMap.put(key, data);
    }

    public T getTrendsComponent() {
        return trendsComponent;
    }

    public void setTrendsComponent(T trendsComponent) {
        this.trendsComponent = trendsComponent;
    }

    
    public static interface TrendsInterface {
        Class<Context> getMyClass();
    }
}
