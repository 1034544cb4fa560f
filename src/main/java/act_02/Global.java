package act_02;

/**
 * Named int constants shared by the game classes.
 */
public class Global
{
   static final int ZERO = 0;
   static final int ONE = 1;
   static final int TWO = 2;
   static final int THREE = 3;
   static final int FOUR = 4;
   static final int FIVE = 5;
   static final int SIX = 6;
   static final int SEVEN = 7;
   static final int EIGHT = 8;
   static final int NINE = 9;
   static final int TEN = 10;
   static final int ELEVEN = 11;
   static final int TWELVE = 12;
   static final int FIFTEEN = 15;
   static final int SIXTEEN = 16;
   static final int TWENTY_SIX = 26;
   static final int TWO_FORTY = 240;
   static final int THREE_TWENTY = 320;
}
