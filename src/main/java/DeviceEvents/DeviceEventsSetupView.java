/*
 * Keeps the request parameters as two parallel lists, one of tags and one of values. Only
 * addTagValue and clear change them, and they always change both, so index i names the same pair
 * in each list.
 */
package DeviceEvents;

import Base.AbstractSetupView;

import java.util.ArrayList;

/**
 * The events view's setup: the tag=value pairs its request sends.
 */
public class DeviceEventsSetupView extends AbstractSetupView {

  private ArrayList<String> tags = new ArrayList<>();
  private ArrayList<String> values = new ArrayList<>();

  public void addTagValue(String tag, String value) {
    tags.add(tag);
    values.add(value);
  }

  public void clear() {
    tags.clear();
    values.clear();
  }

  public int getNumberOfParams() {
    return tags.size();
  }

  public String getTag(int i) {
    return tags.get(i);
  }

  public String getValue(int i) {
    return values.get(i);
  }
}
