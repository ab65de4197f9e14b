/**
 * The game's second start for RestartTest: a new JVM on the same record store files. It prints
 * what the game read at start, then takes CONTINUE and prints where the stage resumed.
 */
public class RestartProbe {
    public static void main(String[] args) {
        Phone.rms = "file";
        Phone.menu();
        StringBuffer out = new StringBuffer("PROBE");
        out.append(" sound=").append(GameCanvas.ready);
        out.append(" difficulty=").append(Phone.menu.savedDifficulty);
        out.append(" best=").append(Phone.menu.scores[0]).append(Phone.menu.names[0]);
        out.append(" continue=").append(MenuScreen.selectedIndex == 6);
        Phone.key(-5);
        Phone.ready();
        StageScreen stage = Phone.stage;
        out.append(" level=").append(stage.level).append(" lives=").append(stage.lives);
        out.append(" health=").append(stage.health).append(" bombs=").append(stage.bombs);
        out.append(" score=").append(stage.score).append(" hero=").append(StageScreen.heroType);
        System.out.println(out);
        System.exit(0);
    }
}
