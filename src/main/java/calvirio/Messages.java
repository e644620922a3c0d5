/*
 * Holds the fixed texts shown in message boxes, chosen by position. The menu uses 1 for the exit
 * prompt, 2 for the credits, 3 for key help and 4 for touch help. Each text separates its lines
 * with \r characters.
 */
package calvirio;

public final class Messages {

    /**
     * Index 0 asks whether to enable sound.
     */
    public static final String[] messages = new String[]{"Do You want to\rEnable Sound?",
"Do you really want\rto exit?",
"Developed By:\rExample Games Studio, India\rApplication Name:\rMountain Biker 2\rVersion No.: 1.0",
"Mountain Biker 2 has come with many Amazing and Crazy tracks where you can enjoy fast moto racing.  It has Realistic and eye-catching graphics which provides you with the best motorcycle game experience. Your goal in the game is to successfully complete several levels, consisting of challenging and dangerous road. Prove that you are the best bike racer.\r"+
"\rPress Key Left or Num Key 4 to Move Bike in reverse Direction.\r"+
"\rPress Key Right or Num Key 6 to Move Bike in Forward Direction.\r"+
"\rPress Key Up or Num Key 2 to lift Bike from front.",
"Mountain Biker 2 has come with many Amazing and Crazy tracks where you can enjoy fast moto racing.  It has Realistic and eye-catching graphics which provides you with the best motorcycle game experience. Your goal in the game is to successfully complete several levels, consisting of challenging and dangerous road. Prove that you are the best bike racer.\r"+
"\rTap on onscreen Up button to Lift bike from front. \r"+
"\rTap on onscreen Left / Right button to Move Bike in reverse Direction and Forward Direction respectively."};


}
