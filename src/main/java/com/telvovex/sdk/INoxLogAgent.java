/*
 * Declares only the calls; how each event is sent lives in the implementation. Every call takes
 * the event's fields as plain strings and ints. battleStart and missionStart are the only two that
 * return a value.
 */
package com.telvovex.sdk;

/**
 * The game's event log (arena, balance, battle, deal, friend, item, level, mission, role events).
 * Each event goes to the log server as a point log and to analytics. getLogAgent() gives it after init.
 */
public interface INoxLogAgent {

	void arenaOpen(String arenaType);

	void arenaRankingChanged(String arenaType, String ranking);

	void arenaUpgrade(String arenaType, String nowGradeName, String afterGradeName);

	/**
	 * cost is an int count of the balance spent; balanceBuy also names which balance paid.
	 */
	void balanceBuy(String itemCat, String itemId, String itemName, String balanceId, String balanceName, int cost);

	void balanceUse(String itemCat, String itemId, String itemName, int cost);

	void battleFailed(String battleId, String arenaType, String opponentName);

	/**
	 * Returns a String, unlike the other events. battleFailed and battleSuccessed take a battleId
	 * instead.
	 */
	String battleStart(String arenaType, String opponentName);

	void battleSuccessed(String battleId, String arenaType, String opponentName);

	/**
	 * dealBuy and dealSale mirror each other: one trades costNum of a balance for incomeNum of an
	 * item, the other costNum of an item for incomeNum of a balance.
	 */
	void dealBuy(String balanceId, String balanceName, int costNum, String itemId, String itemName, int incomeNum);

	void dealSale(String itemId, String itemName, int costNum, String balanceId, String balanceName, int incomeNum);

	void friendAdd(String friendId, String friendName, String msg);

	void friendMoveIntoBlackList(String friendId, String friendName);

	void friendMoveOutBlackList(String friendId, String friendName);

	void friendNexusChanged(String friendId, String friendName, String friendNexus);

	void friendRemove(String friendId, String friendName);

	void itemGain(String itemCat, String itemId, String itemName, int incomeNum);

	void itemUse(String itemCat, String itemId, String itemName, int costNum);

	/**
	 * Takes the level reached, not the number of levels gained.
	 */
	void levelUp(int nextLevel);

	void missionCompleted(String missionId, String result);

	void missionFailed(String missionId, String result);

	String missionStart(String result);

	/**
	 * The role type is written out in full because the file has no imports.
	 */
	void roleInfoChanged(com.telvovex.sdk.export.entity.KSUserRoleEntity newObj);

	void vipLevelUp(int nextLevel);

}
