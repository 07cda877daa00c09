/*
 * Shows the device events table: the inherited table view is pointed at the events service path,
 * properties are disabled, no variables or devices are reported as selected, and the title
 * combines a fixed label with the table's own title.
 */
package DeviceEvents;

import Base.Circontrol;
import Base.DeviceInfo;
import Base.Language;

import Tables.TableView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DeviceEventsView extends TableView {

  public DeviceEventsView(DeviceEventsSetupView aSetup) {
    super(aSetup);
    request = "/services/devices/eventsTable.xml";
  }

  @Override
  public boolean hasProperties() {
    return false;
  }

  @Override
  public boolean launchProperties() {
    return false;
  }

  @Override
  public LinkedHashMap<String, String> getSelectedVariables() {
    // Returns null rather than an empty map, so callers must check for null.
    return null;
  }

  @Override
  public ArrayList<DeviceInfo> getSelectedDevices() {
    return null;
  }

  /**
   * The title of the table to show.
   */
  @Override
  public String getTitle() {
    // Without a loaded table or its title, only the label is shown; otherwise the result is "label
    // - title" passed through getTextToExport.
    if (table == null) {
      return Language.get("IDS_10129");
    }
    String title = table.getTitle();
    if (title == null) {
      return Language.get("IDS_10129");
    }
    return Circontrol.getTextToExport(Language.get("IDS_10129") + " - " + title);
  }
}
