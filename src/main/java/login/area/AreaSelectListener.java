/*
 * Callback for the area the selector returns; null means none chosen.
 */
package login.area;

import com.ss.union.login.sdk.model.AreaInfo;

/**
 * 选择区号。
 */
public interface AreaSelectListener {
    void onAreaSelected(AreaInfo area);
}
