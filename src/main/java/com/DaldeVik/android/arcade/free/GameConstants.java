package com.DaldeVik.android.arcade.free;

//This interface contains information that many classes in this game need access to
public interface GameConstants{
	//INTERFACE PURPOSE: A class implements this interface to give it free access to all the fields without needing to 'new' them.

	//Items Constants
	public static final double[] zombieHealth = {1, 6, 3, 9, 1, 12};
	public static final double[] zombieSpeeds = {4, 6, 5, 7, 6, 8};
	public static final double[] vampireHealth = {1, 4, 2, 8, 16};
	public static final double[] vampireSpeeds = {4.5, 6.5, 6.5, 2, 10};
	/**
	 * bonusNames is indexed by the same counter as scene.collected in ResultDialogThread, so
	 * collected must not have more than five entries.
	 */
	public static final String[] bonusNames = {"Brains", "Speed", "Garlic", "Steak", "Sunball"};
	
	//Animation Cycles
	public static final int[] FRAMES_THREAT_LEVEL_ONE = new int[1];
	/**
	 * Each table climbs nine consecutive frame indices and falls back again, 16 steps per cycle,
	 * and starts 9 after the previous table, so FRAMES_UP_RIGHT covers 9 to 17. FRAMES_THREAT_LEVEL_ONE is a single
	 * 0.
	 */
	public static final int[] FRAMES_RIGHT = {0,1,2,3,4,5,6,7,8,7,6,5,4,3,2,1};
	public static final int[] FRAMES_UP_RIGHT = {9,10,11,12,13,14,15,16,17,16,15,14,13,12,11,10};
	public static final int[] FRAMES_UP = {18,19,20,21,22,23,24,25,26,25,24,23,22,21,20,19};
	public static final int[] FRAMES_UP_LEFT = {27,28,29,30,31,32,33,34,35,34,33,32,31,30,29,28};
	public static final int[] FRAMES_LEFT = {36,37,38,39,40,41,42,43,44,43,42,41,40,39,38,37};
	public static final int[] FRAMES_DOWN_LEFT = {45,46,47,48,49,50,51,52,53,52,51,50,49,48,47,46};
	public static final int[] FRAMES_DOWN = {54,55,56,57,58,59,60,61,62,61,60,59,58,57,56,55};
	public static final int[] FRAMES_DOWN_RIGHT = {63,64,65,66,67,68,69,70,71,70,69,68,67,66,65,64};
	
	//Level Titles
	public static final String[] levelTitles = {"Brave New World", "Brain Food", "Need For Speed", "Holy Cow", "Farming For Garlic", "The Big FREEZE", "Forest Through The Trees",
	"Mystery world: Suburbs", "Watch Out", "Stake Out", "Shoot Out", "Impenetrable", "Liscenced To Kill", "Horde Mentality", "Mystery world: City", "Van Helsing", "CARS!", 
	"Sunbomb City", "Last Stronghold", "Conquer Like Fire", "Torrential War"};
}
