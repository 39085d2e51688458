package app.text;

/**
 * This class splits the strings.
 */
public final class StringSplitter {

   /**
    * This string contains the delimiter.
    */
   private String delimiter;

   /**
    * This string cotnains substring that is not splitted.
    */
   private String remaining;

   /**
    * Creates a instance of StringSplitter class.
    *
    * @param string string for splitting.
    * @param delimiter delimiter string.
    */
   public StringSplitter (String string, String delimiter) {

      remaining = string;
      this.delimiter = delimiter;
   }

   /**
    * Returns true if there is some strings in splitted string.
    *
    * @return true if there is some strings in splitted string.
    */
   public final boolean hasMore() {

      // A null input string reports no parts at all.
      if (remaining != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the string splitted form splitted string.
    *
    * @return the string splitted form splitted string.
    */
   public final String next() {

      // Call only while hasMore() is true, since remaining is null afterwards. A trailing
      // delimiter yields a final empty part, so "a," gives "a" then "".
      String string = null;
      int index = 0;
      if ((index = remaining.indexOf(delimiter)) != -1) {
         string = remaining.substring(0, index);
         remaining = remaining.substring(index + delimiter.length());
      } else {
         string = remaining;
         remaining = null;
      }

      return string;
   }
}
