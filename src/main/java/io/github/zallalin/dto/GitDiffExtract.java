/*
 * Changed line numbers per source path, as extracted from a Git diff.
 */
package io.github.zallalin.dto;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GitDiffExtract {
    private List<ModifiedLinesExtract> modifiedLinesExtracts;

    /**
     * Paths must match exactly and the first matching entry wins; an unknown path gives an empty
     * list, and a null extract list throws NullPointerException.
     */
    public List<Integer> getModifiedLines(final String qualifiedPath){
        return modifiedLinesExtracts.stream()
                .filter(modifiedLinesExtract -> modifiedLinesExtract.getQualifiedPath().equals(qualifiedPath))
                .findFirst()
                .map(ModifiedLinesExtract::getModifiedLines)
                .orElseGet(Collections::emptyList);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ModifiedLinesExtract{
        private String qualifiedPath;
        private List<Integer> modifiedLines;
    }
}
