/*
 * Turns a raw BaseData response into a typed entity for a SelectionListener. onResult stores the
 * status. Status 1 parses the content with the subclass's parseEntity and passes the entity on,
 * and any other status goes to onError with that code. onComplete runs last in both cases, so
 * subclasses can override it for cleanup.
 */
package oms.mmc.xiuxingzhe.core;

import oms.mmc.xiuxingzhe.bean.BaseEntity;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;

/**
 * 服务结果返回对象
 */
public abstract class EntityCallback<T extends BaseEntity> implements ResultCallback<BaseData> {
    private SelectionListener<T> callback = null;
    /**
     * Holds -1 until onResult stores the status of a response.
     */
    public int resultCode = -1;

    /**
     * @param callback 回调
     */
    public EntityCallback(SelectionListener<T> callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(BaseData result) {
        resultCode = result.getStatus();
        if (1 == resultCode) {
            T data = parseEntity(result.getContent());
            onResult(data);
        } else {
            onError(resultCode);
        }
        onComplete();
    }

    public void onError(int errorCode) {
        if (callback != null) {
            callback.onItemChanged(errorCode);
        }
        AppContext.showErrorMessage(errorCode);
    }

    public abstract T parseEntity(String data);

    public void onResult(T result) {
        if (callback != null) {
            callback.onItemSelected(result);
        }
        AppContext.dispatchNotice(result);
    }

    public void onComplete() {
    }
}
