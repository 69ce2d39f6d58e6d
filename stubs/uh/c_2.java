// Stand-in for the analytics/experiment SDK's configuration builder: it keeps what it is handed,
// the encoded keys as they are.
package uh;

import ih.e_2;

public final class c_2 {
  public String projectKey;
  public String deploymentKey;
  public boolean enabled;
  public e_2.c_2 enrollment;

  public static c_2 f() {
    return new c_2();
  }

  public c_2 b(String key) {
    projectKey = key;
    return this;
  }

  public c_2 d(String key) {
    deploymentKey = key;
    return this;
  }

  public c_2 e(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public c_2 c(e_2.c_2 enrollment) {
    this.enrollment = enrollment;
    return this;
  }

  public c_2 a() {
    return this;
  }
}
