/*
 * Static table of tutorial tasks, one row per section and counted from 1. Row area - 1 lists that
 * section's tasks in the order they must be done. count and get turn out-of-range input into 0 and
 * null rather than throwing, and Tutorial relies on this. A section outside 1 to 5, such as -1 or
 * the start section 0, has count 0, so Tutorial.complete treats it as done at once.
 * Tutorial.explain prints nothing when get returns null.
 */
package ken.chameleon.game;

public final class TutorialSteps {
    /**
     * board is a short title, bar a key hint in capitals, and chat the full sentence that
     * Tutorial.explain sends to the player's chat.
     */
    public record Step(String board, String bar, String chat) {}

    private static final Step[] NONE = new Step[0];

    /**
     * The position of a Step in its row is the index that Tutorial.point expects, because only the
     * task equal to the current points is accepted. Adding or removing a Step changes how many
     * points finish that section. The single task of the last section has no point call of its own
     * in Tutorial: Tutorial.dummyHit sets the points straight to count once every dummy is gone.
     */
    private static final Step[][] STEPS = {

            // Abschnitt 1
            {
                    new Step("Movment", "WASD & MAUSBEWEGEN = UMSCHAUEN", "Als Sucher hast du eine Orbit Kamera, mit dieser kannst du dich in jede Richtung umschauen während du dich bewegst. Benutze dafür deine Maus und WASD, mit deinem Scrollrad kannst du an dich Zoomen."),
                    new Step("Zoomen", "SCROLLRAD = ZOOMEN", "Wenn du das SCROLLRAD benutzt kannst du näher an dein Model Zoomen um später besser zu malen."),
                    new Step("Sprinten", "SHIFT = SPRINTEN", "Mit Shift kannst du Schneller laufen."),
                    new Step("Klettern", "LEERTASTE HALTEN = KLETTERN", "Wenn du dich an einer Wand befindest kannst du LEERTASTE gedrückt halten um diese hochzuklettern. Mit STRG bewegst du dich während des Kletterns runter & mit LEERTASTE hoch.")
            },

            // Abschnitt 2
            {
                    new Step("Position Suchen", "POSITION SUCHEN", "Such dir eine Position an der du dich verstecken willst."),
                    new Step("Pose", "F GEDRÜCKT HALTEN = POSE", "Halte F gedrückt und wähle mit der Maus eine Pose aus, wenn du im Posen Menü scrollst kommst du auf die nächste Seite."),
                    new Step("Versteckmenü", "E = VERSTECKERMENÜ", "Drücke E, hier findest du alle Tools zum Verstecken, wir führen dich durch."),
                    new Step("Snapping", "C ODER MAGNET = SNAPPING", "Um dich an Blöcke auszurichten kannst du C drücken oder im Versteckermenü den Magneten aktivieren. Bewege dich dann mit WASD, im Snapping geht es pixelweise statt in Schritten. Mit LEERTASTE und STRG gehst du hoch und runter."),
                    new Step("Drehen", "R & SHIFT + R = DREHEN", "Während des Snappings kannst du dich mit R drehen, mit Shift + R drehst du dich entgegengesetzt."),
                    new Step("Sperren", "SCHLOSS = BEWEGUNG SPERREN", "Wenn du fertig bist kannst du deine Position sperren damit du dich nicht ausversehen bewegst. Raus kommst du mit X, das beendet alles auf einmal.")
            },

            // Abschnitt 3
            {
                    new Step("Malen", "LINKSKLICK MIT PINSEL = MALEN", "Wähle im Versteckermenü den Pinsel aus, wenn du jetzt auf dich klickst kannst du malen. Zwischendurch wechselst du oben links die Farbe."),
                    new Step("Eimer", "EIMER = KÖRPERTEIL FÜLLEN", "Der Eimer färbt ein ganzes Körperteil auf einmal. Färb damit drei Teile und zum Schluss einmal mit Shift + Linksklick den kompletten Skin."),
                    new Step("Radieren", "RADIERGUMMI = FARBE ENTFERNEN", "Mit dem Radiergummi nimmst du Farbe wieder weg. Radier ein Stück frei und zum Schluss einmal mit Shift + Linksklick ein ganzes Körperteil auf einmal."),
                    new Step("Pipette", "PIPETTE = FARBE AUFNEHMEN", "Mit der Pipette nimmst du eine Farbe auf, von dir selbst oder von jedem Block in der Welt. Danach hast du automatisch wieder den Pinsel in der Hand. Halt ALT gedrückt, dann greifst du eine Farbe, ohne das Werkzeug zu wechseln."),
                    new Step("Große Pixel", "OBEN LINKS DEN HAKEN BEI GROSSE PIXEL WEGNEHMEN", "Oben links im Malmenü sitzt der Haken GROSSE PIXEL. Mit ihm malst du im groben Raster, genau so grob wie die Blöcke und Gemälde um dich herum. Wer sich in ein Gemälde stellen will, trifft damit den Look. Ohne den Haken wird es fein für Details. Nimm ihn weg, mal ein Stück und setz ihn wieder."),
                    new Step("Heller & Dunkler", "REGLER LINKS = ALLES HELLER ODER DUNKLER", "Unter der Pinselgröße sitzt ein Regler für die Helligkeit. Nach links wird alles Gemalte dunkler, nach rechts heller, und was du danach malst, ist genauso hell. Damit triffst du den Ton eines Blocks, ohne jede Farbe neu zu wählen. Schieb ihn einmal nach links und einmal nach rechts.")
            },

            // Abschnitt 4
            {
                    new Step("Pfeifen", "P = PFEIFEN", "Mit P pfeifst du, alle in der Nähe hören dich. Ein Hinweis für die Sucher, wenn du sie ärgern willst."),
                    new Step("Klone", "Q ODER KLON SYMBOL = KLON SETZEN", "Mit Q oder dem Klon Symbol im Menü stellst du eine eingefrorene Kopie von dir ab, einen Köder, auf den die Sucher hereinfallen. Danach löschst du sie mit SHIFT + Q wieder."),
                    new Step("Kamera", "# ODER KAMERA = FOTO VOM VERSTECK", "Mit # oder der Kamera im Menü hältst du dein Versteck fest. Nach der Runde sehen alle die Fotos und wählen das beste Versteck. Dafür zählt genau dieses Bild, also mach es erst, wenn du zufrieden bist."),
                    new Step("Zuschauen", "FERNGLAS = ZUSCHAUEN", "Mit dem Fernglas schaust du anderen zu oder fliegst als Drohne durch die Map. Starte die Drohne, flieg eine Runde und komm über das Pinsel Symbol oder X zurück.")
            },

            // Abschnitt 5
            {
                    new Step("Verstecker suchen", "ALLE VERSTECKER FINDEN UND ABSCHIESSEN", "Jetzt bist du der Sucher. Fünf Verstecker haben sich hier versteckt. Finde sie und schieß sie ab. Jede Minute pfeifen sie einmal, das hilft dir. Nach fünf Minuten leuchten sie auf.")
            }
    };

    private TutorialSteps() {}
    public static int count(int area) {
        // Example: count(3) is STEPS[2].length, which is 6; count(0) and count(6) are 0 because
        // they fall outside the five rows.
        return (area >= 1 && area <= STEPS.length) ? STEPS[area - 1].length : 0;
    }
    /**
     * After a section's last task, points equals count, so get returns null there and no further
     * explanation is sent.
     */
    public static Step get(int area, int index) {
        if (area < 1 || area > STEPS.length) return null;
        Step[] steps = STEPS[area - 1];
        // Example: get(2, 1) is the "Pose" step, and get(2, 6) is null because the second row
        // holds indices 0 to 5.
        return (index >= 0 && index < steps.length) ? steps[index] : null;
    }
}
