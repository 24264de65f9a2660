/*
 * ObjectBox entity, also read by Gson, for one search display entry: a title, an operation code
 * and a nested SearchDisplayConfig. The nested object is kept in a single string column through
 * SearchDisplayConfigConverter.
 */
package oms.mmc.xiuxingzhe.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

@Entity
public class SearchDisplayItem {

	/**
	 * Code values for the int read from the "operation" key.
	 */
	public static final int OPERATION_SEARCH = 1;
	public static final int OPERATION_GO_URL = 2;

	@Id public long id;
	@SerializedName("title")  private String title;
	@SerializedName("operation")  private int operation;
	@Convert(converter = SearchDisplayConfigConverter.class, dbType = String.class)
	@SerializedName("config")  private SearchDisplayConfig searchDisplayConfig;

	public int getOperation() {
		return operation;
	}

	public SearchDisplayConfig getSearchDisplayConfig() {
		return searchDisplayConfig;
	}

	public String getTitle() {
		return title;
	}

	public static class SearchDisplayConfigConverter implements PropertyConverter<SearchDisplayConfig, String> {

		@Override
		public SearchDisplayConfig convertToEntityProperty(String databaseValue) {
			// An empty or null stored value maps back to a null config. This pairs with the ""
			// written for a null config below.
			if (TextUtils.isEmpty(databaseValue)) {
				return null;
			}
			// Parses the JSON produced by SearchDisplayConfig.toString. Only jump_url is restored,
			// so the nested id comes back as 0.
			return new Gson().fromJson(databaseValue, new TypeToken<SearchDisplayConfig>() {
			}.getType());
		}

		@Override
		public String convertToDatabaseValue(SearchDisplayConfig entityProperty) {
			if (entityProperty == null) {
				return "";
			}
			return entityProperty.toString();
		}
	}
}
