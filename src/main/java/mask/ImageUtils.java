package mask;

/** Image helpers shared by the makeup editor, the face camera and the mask download. */
public class ImageUtils {
}
