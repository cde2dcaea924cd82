/*
 * Implemented by anything that can hand out the ItemAdapter holding its items.
 */
package unnamed;

public interface ItemAdapterProvider<Item extends ItemBase> {

    ItemAdapter<Item> getItemAdapter();
}
