package Controls;

/**
 * A dependency between two controls of a variables layout: the control's id and the id of the
 * control it depends on.
 */
public class DependencyControl {

  private final String id;
  private final String dependsOn;

  public DependencyControl(String anId, String aDependsOn) {
    id = anId;
    dependsOn = aDependsOn;
  }

  public String getId() {
    return id;
  }

  public String getDependsOn() {
    return dependsOn;
  }
}
