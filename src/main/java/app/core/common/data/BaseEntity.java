/*
 * Empty base class whose only effect is to make its subclasses Serializable.
 */
package app.core.common.data;

import java.io.Serializable;

public class BaseEntity implements Serializable {
}
