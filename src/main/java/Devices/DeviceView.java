/*
 * Shows a device's variables. The constructor asks for the layout on a background thread and
 * starts a one-second Swing timer, and each tick checks whether that thread has ended. A layout
 * whose type is discriminator triggers one more request that includes the hour types; any other
 * layout is built into tabs of value fields under a status bar. The first build also starts the
 * thread that fetches the device state, and every later tick passes the fields and the status bar
 * to it to refresh them. enableView pauses the state requests, and frozenView stops the timer and
 * both threads for good.
 */
package Devices;

import Base.AbstractView;
import Base.Circontrol;
import Base.DeviceInfo;
import Base.EmptySetupView;
import Base.EmptyView;
import Base.Language;
import Base.Tree;

import Controls.Control;

import JControls.JStatus;
import JControls.JValue;

import Requests.DeviceStateThread;
import Requests.VarsSelectionThread;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

/**
 * A device's variables: a tab per group of its layout with a field per variable, its state and,
 * for a discriminator, its hour types. A timer on the event thread hands the layout on when it
 * arrives and refreshes the fields from the state thread every second.
 */
public class DeviceView extends AbstractView {

  private final JPanel view = new JPanel(new BorderLayout());
  /**
   * Every value field of the current layout, in tab order; build refills it and clear empties it.
   */
  private final Vector<JValue> fields = new Vector<>();
  /**
   * A Swing Timer fires on the event thread, so tick may change components directly.
   */
  private final Timer timer = new Timer(1000, e -> tick());
  /**
   * Non-null from a request's start until tick handles its ended thread.
   */
  private VarsSelectionThread layoutThread;
  private DeviceStateThread stateThread;
  private JStatus status;
  private String deviceName;
  /** The layout was asked again with the discriminator's hour types. */
  private boolean discriminatorAsked;
  private boolean frozen;

  public DeviceView(DeviceSetupView setup) {
    setupView = setup;
    setBorder(null);
    setViewportView(view);
    // A loading placeholder stays up until the first layout arrives and is built.
    showMessage(null, Circontrol.getLoadingIconSequence());
    requestLayout(false);
    timer.start();
  }

  private DeviceSetupView setup() {
    return (DeviceSetupView) setupView;
  }

  private String deviceId() {
    return setup().getDeviceInfo().getId();
  }

  /**
   * Replaces the reference, so tick no longer watches an earlier thread that may still be running.
   */
  private void requestLayout(boolean discriminator) {
    discriminatorAsked = discriminator;
    layoutThread = new VarsSelectionThread("VarsSelectionThread");
    layoutThread.setURL(setupView.getUrl());
    layoutThread.setRequest("/services/devices/varsSelection.xml");
    layoutThread.setParameters("?id=" + deviceId() + setup().getFilterParams());
    if (discriminator) {
      layoutThread.setup("varsSelection", deviceId());
    }
    layoutThread.start();
  }

  private void tick() {
    // Acts only once the layout thread has ended, and clears the reference first so each result is
    // handled once.
    if (layoutThread != null && layoutThread.getState() == Thread.State.TERMINATED) {
      VarsSelectionThread done = layoutThread;
      layoutThread = null;
      // A layout of type "discriminator" marks a discriminator: its layout is asked again,
      // with its hour types.
      if ("discriminator".equals(done.getMonitorType()) && !discriminatorAsked) {
        requestLayout(true);
      } else {
        build(done);
      }
    }
    // status is null before the first build and after clear, so nothing is refreshed while a
    // message is shown.
    if (stateThread != null && status != null) {
      stateThread.actualizeFields(fields, status);
    }
  }

  private void clear() {
    // A placeholder being removed is frozen first, just as frozenView treats it.
    if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView) {
      ((EmptyView) view.getComponent(0)).frozenView(true);
    }
    view.removeAll();
    fields.clear();
    status = null;
  }

  private void showMessage(String text, ImageIcon icon) {
    clear();
    view.add(new EmptyView(new EmptySetupView(text, icon, setupView.getBackgroundEmptyImage())));
    view.revalidate();
    view.repaint();
  }

  private void build(VarsSelectionThread done) {
    Tree<Control> tree = done.getControlsTree();
    // Codes are checked in order: 401 and 404 get their own messages, and any other code than 200,
    // or a layout with no groups, gets a generic one.
    if (done.getResponseCode() == 401) {
      showMessage(Language.get("IDS_10141"), new ImageIcon(getClass().getResource("/resources/cancel.png")));
      return;
    }
    if (done.getResponseCode() == 404) {
      showMessage(Language.get("IDS_10186"), null);
      return;
    }
    if (done.getResponseCode() != 200 || tree.getRoot().getChildren().isEmpty()) {
      showMessage(Language.get("IDS_10066"), null);
      return;
    }
    clear();
    deviceName = done.getDeviceName();
    JTabbedPane tabs = new JTabbedPane();
    for (Tree.Node<Control> group : tree.getRoot().getChildren()) {
      JPanel rows = new JPanel(new GridLayout(0, 1));
      for (Tree.Node<Control> variable : group.getChildren()) {
        JValue field = new JValue(variable.getData().getId(), variable.getData().getText());
        fields.add(field);
        rows.add(field);
      }
      JPanel tab = new JPanel(new BorderLayout());
      tab.add(rows, BorderLayout.NORTH);
      tabs.addTab(group.getData().getText(), tab);
      // The group whose id equals the setup's view type becomes the selected tab; when several
      // match, the last one wins.
      if (group.getData().getId() != null && group.getData().getId().equals(setup().getViewType())) {
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
      }
    }
    status = new JStatus();
    view.add(status, BorderLayout.NORTH);
    view.add(tabs, BorderLayout.CENTER);
    HashMap<String, String> hourTypes = done.getHourTypes();
    if (hourTypes != null && !hourTypes.isEmpty()) {
      String text = Language.get("IDS_20605");
      // The TreeMap lists the hour types in key order, each joined by a space after the heading's
      // colon and by a comma after that; for example, the heading "Types:" with {2=B, 1=A} gives
      // "Types: 1 A, 2 B".
      for (Map.Entry<String, String> type : new TreeMap<>(hourTypes).entrySet()) {
        text += (text.endsWith(":") ? " " : ", ") + type.getKey() + " " + type.getValue();
      }
      view.add(new JLabel(text), BorderLayout.SOUTH);
    }
    // The state thread is made only once; a rebuild keeps the running thread, which gets the new
    // fields on the next tick.
    if (stateThread == null) {
      stateThread = new DeviceStateThread("DeviceStateThread");
      stateThread.setURL(setupView.getUrl());
      stateThread.setRequest("/services/devices/deviceState.xml");
      stateThread.setParameters("?id=" + deviceId());
      // Starts paused when the view is disabled at that moment.
      stateThread.pauseThread(!enabled);
      stateThread.start();
    }
    view.revalidate();
    view.repaint();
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
  public boolean hasPrint() {
    return false;
  }

  @Override
  public boolean launchPrint() {
    return false;
  }

  @Override
  public boolean hasExport() {
    return false;
  }

  @Override
  public boolean launchExport() {
    return false;
  }

  /** Pauses or resumes the state requests. */
  @Override
  public void enableView(boolean enabled) {
    this.enabled = enabled;
    if (stateThread != null) {
      stateThread.pauseThread(!enabled);
    }
  }

  /** Ends the requests and the timer for good. */
  @Override
  public void frozenView(boolean frozen) {
    // The argument is ignored: any call freezes the view.
    this.frozen = true;
    timer.stop();
    if (layoutThread != null) {
      layoutThread.interrupt();
      layoutThread = null;
    }
    if (stateThread != null) {
      stateThread.interrupt();
    }
    if (view.getComponentCount() > 0 && view.getComponent(0) instanceof EmptyView) {
      ((EmptyView) view.getComponent(0)).frozenView(true);
    }
  }

  /** Asks the layout again; the view is rebuilt when it arrives. */
  @Override
  public boolean reloadStrings() {
    if (frozen) {
      return false;
    }
    requestLayout(false);
    return true;
  }

  @Override
  public LinkedHashMap<String, String> getSelectedVariables() {
    LinkedHashMap<String, String> selected = new LinkedHashMap<>();
    for (JValue field : fields) {
      if (field.isSelected()) {
        selected.put(field.getId(), field.getText());
      }
    }
    // Gives null rather than an empty map when no field is selected.
    return selected.isEmpty() ? null : selected;
  }

  @Override
  public ArrayList<DeviceInfo> getSelectedDevices() {
    ArrayList<DeviceInfo> devices = new ArrayList<>();
    devices.add(setup().getDeviceInfo());
    return devices;
  }

  @Override
  public String getTitle() {
    // Prefers the name from the layout reply, then the setup's name, then its id.
    if (deviceName != null) {
      return deviceName;
    }
    DeviceInfo info = setup().getDeviceInfo();
    return info.getName() != null ? info.getName() : info.getId();
  }

  @Override
  public void setVisibleInternalToolbar(boolean visible) {
  }
}
