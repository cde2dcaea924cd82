package unnamed;

/**
 * An item that an ItemAdapter can hold.
 */
public interface ItemBase {
}
