package act_02;

/**
 * Named int constants shared by the game classes.
 */
public class Global
{
   static final byte ZERO = 0;
   static final byte ONE = 1;
   static final byte TWO = 2;
   static final byte THREE = 3;
   static final byte FOUR = 4;
   static final byte FIVE = 5;
   static final byte SIX = 6;
   static final byte SEVEN = 7;
   static final byte EIGHT = 8;
   static final byte NINE = 9;
   static final byte TEN = 10;
   static final byte ELEVEN = 11;
   static final byte TWELVE = 12;
   static final byte FIFTEEN = 15;
   static final byte SIXTEEN = 16;
   static final byte TWENTY_SIX = 26;
   static final int TWO_FORTY = 240;
   static final int THREE_TWENTY = 320;
}
