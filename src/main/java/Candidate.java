/**
 * Snapshot of one planned shot from MoveChooser: target, pivot, angle, power steps and the index
 * of the last stone the path passes.
 */
public class Candidate {
    public int posX;
    public int posY;
    public int pivot;
    public int angle;
    public int steps;
    public int index;
    private final MoveChooser owner;

    public Candidate(MoveChooser owner, int posX, int posY, int pocketX, int angle, int steps, int index) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
        this.pivot = pocketX;
        this.angle = angle;
        this.steps = steps;
        this.index = index;
    }
}
