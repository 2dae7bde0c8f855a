package fabrica.api.message;

/**
 * One entry of EquipStateList: the equipped dna and the slot it is in.
 */
public class EquipState
{
    public short dnaId;
    public byte slot;
}
