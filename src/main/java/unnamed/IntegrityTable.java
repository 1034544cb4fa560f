/*
 * Three public static int arrays of 18, 20 and 14 entries, read by index; as mutable statics, they
 * are shared by every reader for the life of the program.
 */
package unnamed;

/**
 * The values the guard fields of AssetLoader, Boss and Hero start with. Each guarded method
 * compares its class's guard field with the entry at the same index and does nothing on a
 * mismatch. The entries no class compares with are 0.
 */
public class IntegrityTable
{
   public static int[] values = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39492, 2107, 6898, 2849};

   public static int[] checksums = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1765, 38638};

   public static int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 50833, 43181, 29599, 39803, 3636, 16230};
}
