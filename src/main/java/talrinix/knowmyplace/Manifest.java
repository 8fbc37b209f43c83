/*
 * Holds one permission-name string constant, nested as Manifest.permission for this package.
 */
package talrinix.knowmyplace;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "talrinix.knowmyplace.permission.C2D_MESSAGE";
  }
}
