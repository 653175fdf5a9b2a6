/*
 * Declares an empty page model class with no fields or methods.
 */
package mesh.com.meshui.ui;

public class BasePageModel  {
}
