/*
 * Defines one string constant naming this package's C2D_MESSAGE permission.
 */
package noone.master.net.talents2kin;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="noone.master.net.talents2kin.permission.C2D_MESSAGE";
    }
}
