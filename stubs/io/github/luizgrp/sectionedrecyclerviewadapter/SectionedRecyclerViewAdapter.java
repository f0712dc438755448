/*
 * Stand-in for the SectionedRecyclerViewAdapter of the sectioned RecyclerView library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry serves. The app only declares
 * a field of this type (FragmentAmisListe) and never fills or shows it, so it has no members.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionedRecyclerViewAdapter {
}
