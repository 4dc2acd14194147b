import java.util.Vector;

/**
 * An ordered list of objects, kept in a Vector.
 */
public class CommandList {
   private final Vector items = new Vector();

   public void add(Object item) {
      items.addElement(item);
   }

   public void insert(int index, Object item) {
      items.insertElementAt(item, index);
   }

   public Object removeAt(int index) {
      Object item = items.elementAt(index);
      items.removeElementAt(index);
      return item;
   }

   public int indexOf(Object item) {
      return items.indexOf(item);
   }

   public Object get(int index) {
      return items.elementAt(index);
   }

   public int size() {
      return items.size();
   }

   /**
    * Copies the items into the array, which must be large enough, and returns it.
    */
   public Object[] toArray(Object[] array) {
      items.copyInto(array);
      return array;
   }
}
