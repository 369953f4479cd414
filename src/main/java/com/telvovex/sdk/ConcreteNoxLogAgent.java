/*
 * Records in-game player actions, such as arena, balance, battle, deal, friend, item, level,
 * mission, role and VIP events, as point logs. Each public action method fills a
 * PointLogBuilder.ActionParams with a group id, an action type and key, value or result fields,
 * then passes it to doSubmitLog. doSubmitLog builds a log entity, runs a LogCallable on the
 * calling thread with an export copy of that entity, and then hands the internal entity to
 * SensorsTracker. init must be called first, because every submission uses the fields it sets.
 * levelUp, vipLevelUp and roleInfoChanged also change the role held by the context before they
 * log.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.analytics.SensorsTracker;
import com.telvovex.sdk.export.listener.NoxEvent;
import com.telvovex.sdk.export.listener.OnLogEndListener;
import com.telvovex.sdk.logging.PointLogBuilder;
import com.telvovex.sdk.noxpay.NoxPayContext;
import com.telvovex.sdk.plugin.callable.LogCallable;
import com.telvovex.sdk.plugin.utils.PluginUtils;
import com.nox.client.entity.KSPointLogEntity;
import com.nox.client.entity.KSUserRoleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 用户埋点接口
 */
public class ConcreteNoxLogAgent implements INoxLogAgent {
	/**
	 * Builds the base log entity and copies the action parameters into it. It is null until init
	 * runs.
	 */
	private PointLogBuilder logPubAgent;

	/**
	 * Receives every submitted entity after the log task has run. It is set by init.
	 */
	private SensorsTracker sensorAgent;
	/**
	 * Context given to each LogCallable. levelUp, vipLevelUp and roleInfoChanged read and replace
	 * its user role.
	 */
	private NoxPayContext noxContext;

	//解析埋点对象，转化为字符串
	private String convertToString(TreeMap<String, String> treeMap){
		// Keys come from the TreeMap's key set in ascending order, so pairs are written sorted by
		// key rather than in insertion order.
		List<String> keyList = new ArrayList(treeMap.keySet());

		// An empty map yields "". A null value is written as the text "null" because of string
		// concatenation.
		String result = "";
		for(int i = 0 ; i < keyList.size(); i++){
			String key = keyList.get(i);
			String value = treeMap.get(key);

			// "###" goes between pairs but not after the last one. For example, {productId=p1,
			// productName=Gem} becomes "productId=p1###productName=Gem".
			if(i == keyList.size() - 1){
				result += (key + "=" + value);
			}else{
				result += (key + "=" + value + "###");
			}
		}
		return result;
	}

	private void doSubmitLog(PointLogBuilder.ActionParams paramEntity){
		// A fresh entity is built for every submission, so events never share entity state.
		KSPointLogEntity logEntity = logPubAgent.buildPointLog();
		logPubAgent.fillActionInfo(logEntity, paramEntity);
		// The log task receives this export-package copy, while the sensor tracker below receives
		// the internal entity.
		com.telvovex.sdk.export.entity.KSPointLogEntity publicPointLogEntity =
				PluginUtils.copyNoxEntity(logEntity, com.telvovex.sdk.export.entity.KSPointLogEntity.class);

		//提交日志任务
		LogCallable task = new LogCallable(noxContext, com.telvovex.sdk.export.entity.KSPointLogEntity.NoxLogType.SDK, publicPointLogEntity, new OnLogEndListener(){
			@Override
			public void finish(NoxEvent<com.telvovex.sdk.export.entity.KSPointLogEntity> event) {
				//do nothing
			}
		});
		// run() is called directly on the caller's thread rather than submitted to an executor, so
		// the log task finishes or throws before sensor tracking. The listener ignores the result.
		task.run();

		// Runs only after the log task returns, and gets both the entity and the original
		// parameters.
		sensorAgent.trackPointLog(logEntity, paramEntity);
	}

	/**
	 * The arena type is stored as the result here, whereas arenaRankingChanged stores it as the
	 * key.
	 */
	@Override
	public void arenaOpen(String arenaType) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ARENA_OPEN);
		entity.setResult(arenaType);

		doSubmitLog(entity);
	}

	@Override
	public void arenaRankingChanged(String arenaType, String ranking) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ARENA_RANKING_CHANGED);
		entity.setKey(arenaType);
		entity.setResult(ranking);

		doSubmitLog(entity);
	}

	@Override
	public void arenaUpgrade(String arenaType, String nowGradeName, String afterGradeName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ARENA_UPGRADE);
		entity.setResult(arenaType);
		entity.setBefore(nowGradeName);
		entity.setAfter(afterGradeName);

		doSubmitLog(entity);
	}

	/**
	 * The key holds the sorted product pairs and the value holds the balance pairs. The cost is
	 * stored as a decimal string, so cost 30 gives result "30".
	 */
	@Override
	public void balanceBuy(String itemCat, String itemId, String itemName, String balanceId, String balanceName, int cost) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.BALANCE_BUY);
		entity.setCategory(itemCat);

		TreeMap<String, String> item = new TreeMap<String, String>();
		item.put("productId", itemId);
		item.put("productName", itemName);

		entity.setKey(convertToString(item));

		TreeMap<String, String> balance = new TreeMap<String, String>();
		balance.put("balanceId", balanceId);
		balance.put("balanceName", balanceName);

		entity.setValue(convertToString(balance));
		entity.setResult(""+cost);

		doSubmitLog(entity);
	}

	/**
	 * Unlike balanceBuy, the id and name are stored as plain strings without key=value encoding.
	 */
	@Override
	public void balanceUse(String itemCat, String itemId, String itemName, int cost) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.BALANCE_USE);
		entity.setCategory(itemCat);

		entity.setKey(itemId);
		entity.setValue(itemName);
		entity.setResult(""+cost);

		doSubmitLog(entity);
	}

	/**
	 * Uses the caller's battleId as the group id, so this event groups with the battleStart that
	 * returned it.
	 */
	@Override
	public void battleFailed(String battleId, String arenaType, String opponentName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(battleId);
		entity.setActionType(PointLogBuilder.ActionType.BATTLE_FAILED);
		entity.setKey(arenaType);
		entity.setResult(opponentName);

		doSubmitLog(entity);
	}

	/**
	 * Returns the generated group id. Callers pass it as battleId to battleSuccessed or
	 * battleFailed so that all events of one battle share a group.
	 */
	@Override
	public String battleStart(String arenaType, String opponentName) {
		String groupId = UUID.randomUUID().toString();

		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(groupId);
		entity.setActionType(PointLogBuilder.ActionType.BATTLE_START);
		entity.setKey(arenaType);
		entity.setResult(opponentName);

		doSubmitLog(entity);

		return groupId;
	}

	/**
	 * Logged under the BATTLE_COMPLETED action type, with the same field layout as battleFailed.
	 */
	@Override
	public void battleSuccessed(String battleId, String arenaType, String opponentName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(battleId);
		entity.setActionType(PointLogBuilder.ActionType.BATTLE_COMPLETED);
		entity.setKey(arenaType);
		entity.setResult(opponentName);

		doSubmitLog(entity);
	}

	/**
	 * The key holds the balance that was spent and the value holds the items received. For costNum
	 * 100 and incomeNum 2, the key is "balanceId=b###balanceName=n###balanceUse=100" and the value
	 * is "itemCount=2###itemId=i###itemName=m", sorted by key. The result repeats incomeNum.
	 */
	@Override
	public void dealBuy(String balanceId, String balanceName, int costNum, String itemId, String itemName, int incomeNum) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.DEAL_BUY);

		TreeMap<String, String> balance = new TreeMap<String, String>();
		balance.put("balanceId", balanceId);
		balance.put("balanceName", balanceName);
		balance.put("balanceUse", "" + costNum);

		entity.setKey(convertToString(balance));

		TreeMap<String, String> item = new TreeMap<String, String>();
		item.put("itemId", itemId);
		item.put("itemName", itemName);
		item.put("itemCount", "" + incomeNum);

		entity.setValue(convertToString(item));
		entity.setResult(""+incomeNum);

		doSubmitLog(entity);
	}

	/**
	 * The mirror of dealBuy. The key holds the items sold with itemCount set to costNum, and the
	 * value holds the balance gained with balanceSale set to incomeNum. Sorting puts balanceSale
	 * after balanceId and balanceName.
	 */
	@Override
	public void dealSale(String itemId, String itemName, int costNum, String balanceId, String balanceName, int incomeNum) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.DEAL_SALE);

		TreeMap<String, String> item = new TreeMap<String, String>();
		item.put("itemId", itemId);
		item.put("itemName", itemName);
		item.put("itemCount", "" + costNum);

		entity.setKey(convertToString(item));

		TreeMap<String, String> balance = new TreeMap<String, String>();
		balance.put("balanceId", balanceId);
		balance.put("balanceName", balanceName);
		balance.put("balanceSale", "" + incomeNum);

		entity.setValue(convertToString(balance));
		entity.setResult(""+incomeNum);

		doSubmitLog(entity);
	}

	/**
	 * The message goes into the result field, so it is the only friend event with a result besides
	 * friendNexusChanged.
	 */
	@Override
	public void friendAdd(String friendId, String friendName, String msg) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.FRIEND_ADD);
		entity.setKey(friendId);
		entity.setValue(friendName);
		entity.setResult(msg);

		doSubmitLog(entity);
	}

	/**
	 * Sets no result, only the friend id as the key and the name as the value.
	 */
	@Override
	public void friendMoveIntoBlackList(String friendId, String friendName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.FRIEND_MOVE_INTO_BLACK_LIST);
		entity.setKey(friendId);
		entity.setValue(friendName);

		doSubmitLog(entity);
	}

	@Override
	public void friendMoveOutBlackList(String friendId, String friendName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.FRIEND_MOVE_OUT_BLACK_LIST);
		entity.setKey(friendId);
		entity.setValue(friendName);

		doSubmitLog(entity);
	}

	@Override
	public void friendNexusChanged(String friendId, String friendName, String friendNexus) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.FRIEND_NEXUS_CHANGED);
		entity.setKey(friendId);
		entity.setValue(friendName);
		entity.setResult(friendNexus);

		doSubmitLog(entity);
	}

	@Override
	public void friendRemove(String friendId, String friendName) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.FRIEND_REMOVE);
		entity.setKey(friendId);
		entity.setValue(friendName);

		doSubmitLog(entity);
	}

	/**
	 * The argument must be a NoxPayContext, or the cast throws ClassCastException. Both helpers
	 * are obtained from this same context.
	 */
	public void init(Object context) {
		noxContext = (NoxPayContext)context;
		logPubAgent = PointLogBuilder.getInstance(noxContext);
		sensorAgent = SensorsTracker.getInstance(noxContext.getContext());
	}

	/**
	 * The gained count is stored as the result string, so 3 items give "3".
	 */
	@Override
	public void itemGain(String itemCat, String itemId, String itemName, int incomeNum) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ITEM_GAIN);
		entity.setCategory(itemCat);
		entity.setKey(itemId);
		entity.setValue(itemName);
		entity.setResult(""+incomeNum);

		doSubmitLog(entity);
	}

	/**
	 * Same layout as itemGain, with the consumed count as the result.
	 */
	@Override
	public void itemUse(String itemCat, String itemId, String itemName, int costNum) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ITEM_USE);
		entity.setCategory(itemCat);
		entity.setKey(itemId);
		entity.setValue(itemName);
		entity.setResult(""+costNum);

		doSubmitLog(entity);
	}

	/**
	 * Without a user role in the context, nothing is logged and the level is not stored.
	 */
	@Override
	public void levelUp(int nextLevel) {
		KSUserRoleEntity roleEntity = noxContext.getUserRole();
		if(roleEntity == null){
			return ;
		}

		String beforeVal = roleEntity.getRoleGrade();
		// The new grade is written to the role before the log is built. The old grade is kept
		// first so it can be logged as before.
		roleEntity.setRoleGrade(""+nextLevel);

		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setActionType(PointLogBuilder.ActionType.LEVEL_UP);
		entity.setGroupId(UUID.randomUUID().toString());
		// With grade "4" and nextLevel 5, before is "4", and value and after are both "5".
		entity.setBefore(beforeVal);
		entity.setValue("" + nextLevel);
		entity.setAfter("" + nextLevel);

		doSubmitLog(entity);
	}

	/**
	 * Uses the caller's missionId as the group id, pairing this event with the id returned by
	 * missionStart.
	 */
	@Override
	public void missionCompleted(String missionId, String result) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(missionId);
		entity.setActionType(PointLogBuilder.ActionType.MISSION_COMPLETED);
		entity.setResult(result);

		doSubmitLog(entity);
	}

	/**
	 * Mirrors missionCompleted but uses the MISSION_FAILED action type.
	 */
	@Override
	public void missionFailed(String missionId, String result) {
		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(missionId);
		entity.setActionType(PointLogBuilder.ActionType.MISSION_FAILED);
		entity.setResult(result);

		doSubmitLog(entity);
	}

	/**
	 * The argument is stored as the result. The generated group id is returned so that the
	 * completion or failure event can reuse it.
	 */
	@Override
	public String missionStart(String result) {
		String groupId = UUID.randomUUID().toString();

		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(groupId);
		entity.setActionType(PointLogBuilder.ActionType.MISSION_START);
		entity.setResult(result);

		doSubmitLog(entity);
		return groupId;
	}

	@Override
	public void roleInfoChanged(com.telvovex.sdk.export.entity.KSUserRoleEntity newObj) {
		// A null role is ignored, which leaves the context's role unchanged and logs nothing.
		if(newObj == null){
			return ;
		}

		// Converts the export role into the internal type before storing it in the context.
		KSUserRoleEntity roleEntity = PluginUtils.copyNoxEntity(newObj, KSUserRoleEntity.class);
		noxContext.setRole(roleEntity);

		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.ROLE_CHANGED);
		// The message is read back from the context after setRole, so it reflects the stored role.
		entity.setMessage(noxContext.getUserRole().toString());

		doSubmitLog(entity);
	}

	@Override
	public void vipLevelUp(int nextLevel) {
		// Without a user role in the context, nothing is logged and the VIP level is not stored.
		KSUserRoleEntity roleEntity = noxContext.getUserRole();
		if(roleEntity == null){
			return ;
		}
		String beforeVal = roleEntity.getVip();
		roleEntity.setVip(""+nextLevel);

		PointLogBuilder.ActionParams entity = new PointLogBuilder.ActionParams();
		entity.setGroupId(UUID.randomUUID().toString());
		entity.setActionType(PointLogBuilder.ActionType.VIP_LEVEL_UP);
		// The old VIP value is the before field, and the new level fills both value and after, as
		// in levelUp.
		entity.setBefore(beforeVal);
		entity.setValue("" + nextLevel);
		entity.setAfter("" + nextLevel);

		doSubmitLog(entity);
	}
}
