/**
 * Snapshot of one planned shot from MoveChooser: target, pivot, angle, power steps, the index
 * of the last stone the path passes and the height offset of the aim.
 */
public class Candidate {
    public int posX;
    public int posY;
    public int pivot;
    public int angle;
    public int steps;
    public int index;
    public int heightOffset;
    private final MoveChooser owner;

    public Candidate(MoveChooser owner, int posX, int posY, int pivot, int angle, int steps, int index, int heightOffset) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
        this.pivot = pivot;
        this.angle = angle;
        this.steps = steps;
        this.index = index;
        this.heightOffset = heightOffset;
    }
}
