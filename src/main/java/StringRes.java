/**
 * The game's texts by key. In a text, the two characters backslash-n end a line and backslash-p
 * end a page (DialogBox pages them). Each page of a level talk starts with a speaker's name and
 * the fullwidth colon, so that StageScreen.drawTalk picks the portrait.
 */
public class StringRes {
    private static final String[] keys = {
            "WARNING", "WARNING2", "HELP", "ABOUT", "HELP_WORD", "ABOUT_WORD", "WARNING_WORD",
            "READY", "WIN", "LEV_1", "LEV_2", "LEV_3", "LEV_4", "LEV_5", "LEV_6",
            "TALK_ONE", "TALK_TWO", "WIND", "RAIDEN", "FLASH", "BONUS", "SCORE"
    };
    private static final String[] texts = {
            "开始新游戏将覆盖已保存的进度。\\n确认重新开始吗？",
            "改变难度将开始新的游戏，已保存的进度会被覆盖。\\n确认改变吗？",
            "方向键或2、4、6、8键移动战机，射击自动进行。\\p确认键或5键投放炸弹。\\n右软键返回菜单。\\n暂停后按'*'键继续。",
            "竖版射击游戏。\\n选择一名英雄，穿越六个关卡。\\p版本 1.0",
            "帮助",
            "关于",
            "警告",
            "敌军来袭！\\n驾驶战机出发吧。\\p选择你的英雄：\\n左右键选择，确认键出发。",
            "恭喜！\\n你赢得了最后的胜利。",
            "队长：第1关，敌机正在逼近。\\p飞行员：明白，马上出击！",
            "队长：第2关，前方有巨型战舰。\\p飞行员：交给我吧！",
            "队长：第3关，敌人增援到了。\\p飞行员：来多少打多少！",
            "队长：第4关，小心敌人的要塞。\\p飞行员：收到！",
            "队长：第5关，敌军主力就在前面。\\p飞行员：冲啊！",
            "队长：第6关，这是最后一战。\\p飞行员：一定会胜利！",
            "队长",
            "飞行员",
            "疾风",
            "雷电",
            "闪电",
            "奖励",
            "得分"
    };

    public static String TextRes(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return texts[i];
            }
        }
        return null;
    }
}
