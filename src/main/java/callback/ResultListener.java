/*
 * Callback that receives one result as an imei string and a data string.
 */
package callback;

public interface ResultListener {
	
	public void onResult(String imei, String data); 

}
