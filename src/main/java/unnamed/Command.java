/*
 * Registers each instance in the interpreter heap under a type code and keeps the returned number,
 * cut to a short, as entityId.
 */
package unnamed;

public class Command
{
    public short entityId;
    
    protected void release()
    {
    }
    
    public Command(byte type)
    {
        entityId = (short)Interpreter.state.heap.addHandle( type, this );
    }
}
