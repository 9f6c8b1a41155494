/*
 * One-method callback through which a SectionViewHolder2 is passed to its implementer.
 */
package app.epg;

public interface ResultCallback2 {

    void onResult(SectionViewHolder2 sectionViewHolder2);

}
