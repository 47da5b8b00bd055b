// Stand-in for the host platform: listens to clicks on a report grid's cells.
package kd.bos.form.control.events;

public interface CellClickListener {

    void cellClick(CellClickEvent e);

    void cellDoubleClick(CellClickEvent e);
}
