// Stand-in for the analytics/experiment SDK's settings: how users are enrolled in experiments.
package ih;

public final class e_2 {
  private e_2() {}

  public enum c_2 {
    AUTO_ENROLL
  }
}
