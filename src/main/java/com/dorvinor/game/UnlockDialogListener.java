/*
 * Handles the buttons of an Android dialog that unlocks the selected level. The first button opens
 * the Youmi offers wall so points can be earned. The second sets the dialog superclass's private
 * mShowing field to true by reflection, then cancels the dialog. The third sets mShowing to false.
 * Then, if at least 10 gold is held and the level is still locked, it takes 10 gold both locally
 * and through Youmi, rewrites the message, marks the level and saves.
 */
package com.dorvinor.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.J2MEProxy;

import java.lang.reflect.Field;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

final class UnlockDialogListener implements DialogInterface.OnClickListener {
	final MainCanvas canvas;

	private final AlertDialog dialog;

	UnlockDialogListener(MainCanvas canvas, AlertDialog dialog) {
		this.canvas = canvas;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (which) {
		case DialogInterface.BUTTON1:// 显示优米广告的墙
			YoumiOffersManager.showOffers(J2MEProxy.instance, 0);
			Toast.makeText(J2MEProxy.instance,
					"免费获取金币后按‘使用金币’开启关卡",
					10)
					.show();
			System.out
					.println("MainCanvas.keyPressed()金币数"
							+ YoumiPointsManager.queryPoints(J2MEProxy.instance));
			break;
		case DialogInterface.BUTTON2:// 取消;退出
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为true，表示对话框已就要关闭
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.dialog.cancel();
			break;
		case DialogInterface.BUTTON3:// 使用金币
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为false，表示对话框正在运行
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A level whose entry is already 1 costs nothing; e.g. with 25 gold an unlock leaves
			// 15, which the refreshed message shows.
			if (GameMidlet.gold >= 10) {
				if (this.canvas.midlet.levelData[this.canvas.midlet.selectedIndex] == 1) {
					Toast.makeText(J2MEProxy.instance, "已开启！按返回继续游戏！",
							3).show();
				} else {
					GameMidlet.gold = GameMidlet.gold - 10;
					YoumiPointsManager.spendPoints(J2MEProxy.instance, 10);
					dialog.setMessage("您前一关卡未完成，如果您要开启当前关卡"
							+ "，可以完成前一关卡或使用" + 10
							+ "金币来开启。当前拥有金币：" + GameMidlet.gold
							+ "个，金币可以通过完成任务免费获取！");
					// Set before saveLevelData so the saved data includes the unlock.
					this.canvas.midlet.levelData[this.canvas.midlet.selectedIndex] = 1;

					this.canvas.midlet.saveLevelData();
					Toast.makeText(J2MEProxy.instance, "成功开启！按返回继续游戏！", 3)
							.show();
				}
			} else {
				Toast.makeText(J2MEProxy.instance,
						"当前金币不足！可以通过完成任务免费获取金币！",
						5).show();
			}
			break;
		}
	}
}
