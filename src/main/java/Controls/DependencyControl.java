package Controls;

/**
 * A dependency between two controls of a variables layout: the control's id and the id of the
 * control it depends on.
 */
public class DependencyControl extends Control {

  private final String dependsOn;

  public DependencyControl(String anId, String aDependsOn) {
    id = anId;
    dependsOn = aDependsOn;
  }

  public String getDependsOn() {
    return dependsOn;
  }
}
