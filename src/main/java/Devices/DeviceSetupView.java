package Devices;

import Base.AbstractSetupView;
import Base.DeviceInfo;

import java.util.HashMap;

/**
 * Contains the parameters of the device view.
 */
public class DeviceSetupView extends AbstractSetupView {

  /**
   * The device.
   */
  private DeviceInfo deviceInfo;

  /**
   * The tab to show.
   */
  private String viewType;

  /**
   * Filter for the search.
   */
  private HashMap<String, String> filter;

  /**
   * Void constructor.
   */
  public DeviceSetupView() {
    super();
    deviceInfo = null;
    viewType = null;
    // The filter starts empty, so getFilterParams returns "" until entries are added.
    filter = new HashMap<>();
  }

  /**
   * Gets the device information.
   * 
   * @return The device information.
   */
  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  /**
   * Gets the tab to show.
   * 
   * @return The tab id. 
   */
  public String getViewType() {
    return viewType;
  }

  /**
   * Sets the device information.
   * 
   * @param aDeviceInfo The device information.
   */
  public void setDeviceInfo(DeviceInfo aDeviceInfo) {
    deviceInfo = aDeviceInfo;
  }

  /**
   * Sets the tab.
   * 
   * @param aViewType The view type for the tabs.
   */
  public void setViewType(String aViewType) {
    viewType = aViewType;
  }

  /**
   * Sets the filters to build the show view
   * @param aFilter The filters
   */
  public void setFilter(HashMap<String, String> aFilter) {
    // The map itself is stored, so later changes by the caller show up here. Null makes
    // getFilterParams throw NullPointerException.
    filter = aFilter;
  }

  /**
   * Gets the filters to build the show view
   *
   * @return The filters
   */
  public HashMap<String, String> getFilter() {
    return filter;
  }

  /**
   * Gets the filter as http request parameters,
   * i.e. ?param1=value1&param2=value2&param3=value3
   *
   * @return The filter as URL parameters
   */
  public String getFilterParams() {
    String url_params = "";
    for (String key : filter.keySet()) {
      // Keys and values are not URL-encoded, and their order follows HashMap iteration, not
      // insertion. {a=1, b=2} may give "?a=1&b=2" or "?b=2&a=1". A null value appears as "null".
      url_params = url_params + (url_params.isEmpty() ? "?" : "&") + key + "=" + filter.get(key);
    }
    return url_params;
  }
}
